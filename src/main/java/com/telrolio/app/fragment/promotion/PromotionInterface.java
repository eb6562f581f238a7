/*
 * Callbacks for a promotion editor: validate its data, react to cancel and save, and take the
 * parent fragment.
 */
package com.telrolio.app.fragment.promotion;

import com.telrolio.app.fragment.FragmentPromotion;

public interface PromotionInterface {

    /**
     * Validate data
     */
    boolean validate();

    void cancelled();

    void saved();

    void setParent(FragmentPromotion fragmentPromotion);

}
