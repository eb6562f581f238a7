/*
 * Promotion targeting kinds, covering customer tiers, visit counts, referrals, spending, campaigns
 * and surveys.
 */
package com.telrolio.app.enumuration;

public enum PromotionType {
	ALL, INDIVIDUAL, NEW, LOYAL, VIP, TECH, UNRETURN, NOOFVISIT, REFERRAL,SPECIAL, BIRTHDAY,SPENDINGS,CAMPAIGN,SURVEY
}
