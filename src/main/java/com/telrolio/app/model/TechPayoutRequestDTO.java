/*
 * Bundles the inputs of one payout request: a POS id, an email, a TechBillReport and a single
 * TechPayoutDetail. Each is null until its setter is called, and the accessors store and return
 * values without validation.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class TechPayoutRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

    private Long posId;

	private String email;

	/**
	 * Holds a TechBillReport even though the field and its accessors carry a DTO suffix.
	 */
	private TechBillReport techBillReportDTO;

    private TechPayoutDetail techPayoutDetail;

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TechBillReport getTechBillReportDTO() {
        return techBillReportDTO;
    }

    public void setTechBillReportDTO(TechBillReport techBillReportDTO) {
        this.techBillReportDTO = techBillReportDTO;
    }

    public TechPayoutDetail getTechPayoutDetail() {
        return techPayoutDetail;
    }

    public void setTechPayoutDetail(TechPayoutDetail techPayoutDetail) {
        this.techPayoutDetail = techPayoutDetail;
    }
}
