/*
 * Contract for a settings section: attach to its parent fragment, then load, validate, save and
 * reset values.
 */
package com.telrolio.app.fragment.setting;

import com.telrolio.app.fragment.FragmentGeneralSetting;

public interface SettingInterface {
    public void setParent(FragmentGeneralSetting parent);
    public void saved();
    public abstract boolean validated();
    public void cancelled();
    public void defaultSetting();
}
