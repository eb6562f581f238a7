/*
 * Keeps an in-memory list of membership packages and sends single packages to a REST service.
 * create and update turn the package into JSON with a fixed date format and send it with the
 * access token held in tokenInfo. When the reply is not empty, they parse it into a new package;
 * create then appends that package to the list, while update copies its fields onto the list entry
 * with the same id. tokenInfo has to be set before either call, as both read its access token.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MembershipPackageModel {
	/**
	 * Starts as an empty list so adds and lookups work before any list is set;
	 * getMembershipPackages hands out this same object, not a copy.
	 */
	private List<MembershipPackage> membershipPackages = new ArrayList<MembershipPackage>();
	private AuthTokenInfo tokenInfo;

	public MembershipPackageModel() {
	}

	public List<MembershipPackage> getMembershipPackages() {
		return membershipPackages;
	}

	public AuthTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(AuthTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public void create(MembershipPackage packageObj) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/membership-packages?access_token="
				+ this.tokenInfo.getAccess_token();
		String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().toJson(packageObj);

		String response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.POST);

		// An empty reply keeps the package that was passed in, so the list still gains or changes
		// an entry when the server returned nothing.
		if (!TextUtils.isEmpty(response))
			packageObj = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(response,
					MembershipPackage.class);
		addNewItem(packageObj);
	}

	public void update(MembershipPackage packageObj) {
		String url = ConfigUtil.REST_SERVICE_URI + "/api/membership-packages?access_token="
				+ this.tokenInfo.getAccess_token();
		String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().toJson(packageObj);

		String response = ConfigUtil.makeRequestWithJSONData(url, json, HTTPMethod.PUT);

		if (!TextUtils.isEmpty(response))
			packageObj = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(response,
					MembershipPackage.class);
		editItem(packageObj);
	}

	/**
	 * Appends without checking ids, so adding the same package twice leaves two entries.
	 */
	public void addNewItem(MembershipPackage memberShipPackage) {
		membershipPackages.add(memberShipPackage);
	}

	/**
	 * Only the first entry whose id equals the given one changes, and only in the six copied
	 * fields. Ids are compared with Objects.equals, so two null ids also match; if none match, the
	 * list is left as it was.
	 */
	public void editItem(MembershipPackage memberShipPackage) {
		for (MembershipPackage packageItem : this.membershipPackages) {
			if (Objects.equals(packageItem.getId(), memberShipPackage.getId())) {
				packageItem.setName(memberShipPackage.getName());
				packageItem.setLastModifiedBy(memberShipPackage.getLastModifiedBy());
				packageItem.setLastModifiedDate(memberShipPackage.getLastModifiedDate());
				packageItem.setCreatedDate(memberShipPackage.getCreatedDate());
				packageItem.setCreatedBy(memberShipPackage.getCreatedBy());
				packageItem.setPosId(memberShipPackage.getPosId());
				break;
			}
		}
	}

	public boolean isCheckExistMembershipPackage(MembershipPackage memberShipPackage) {
		boolean isExist = false;
		for (MembershipPackage packageItem : this.getMembershipPackages()) {
			if (Objects.equals(packageItem.getId(), memberShipPackage.getId())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * When a different list is passed, the old list is emptied in place before it is replaced, so anyone still holding it through
	 * getMembershipPackages sees it empty.
	 */
	public void setMembershipPackages(List<MembershipPackage> membershipPackages) {
		// The clear is skipped when the same list is passed, because clearing it would empty the
		// very list being stored.
		if (this.membershipPackages != null && this.membershipPackages != membershipPackages) {
			this.membershipPackages.clear();
		}
		this.membershipPackages = membershipPackages;
	}
}
