/*
 * Lists payout cycles with display labels and converts between constant names, labels and list
 * positions, where positions follow declaration order.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum PayoutCycle {
	WEEKLY("WEEKLY"),
	/**
	 * Its label differs from its name, so lookups by name and lookups by label give different
	 * results.
	 */
	BI_MONTHLY("SEMI MONTHLY"),
	MONTHLY("MONTHLY");
	
	private String value; 
	
	private PayoutCycle(String value){
		this.value = value; 
	}
	
	/**
	 * Matches on the constant name, not the label, and returns its position: MONTHLY gives 2,
	 * while the label SEMI MONTHLY matches nothing and gives 0, as does empty or unknown input.
	 */
	public static int getSelectionEnums(String value){
		if(TextUtils.isEmpty(value)){
			return 0;
		}
		PayoutCycle[] pcmArr = PayoutCycle.values();
		int count = 0;
		int selected = 0;
		for(PayoutCycle pcm : pcmArr){
			count++;
			if(pcm.name().equals(value)){
				selected = count - 1;
			}
		}
		return selected;
	}
	
	public static String[] getValuesToStringArray(){
		List<String> result = new ArrayList<>();
		PayoutCycle[] pcmArr = PayoutCycle.values();
		for(PayoutCycle pcm : pcmArr){
			result.add(pcm.getValue());
		}
		return result.toArray(new String[]{});
	}
	
	public static String getNameFromValue(String value) {
		PayoutCycle[] pcmArr = PayoutCycle.values();
		for(PayoutCycle pcm : pcmArr){
			if(pcm.getValue().equals(value)){
				return pcm.name();
			}
		}
		
		// Returned when no label matches, including when value is null.
		return "";
	}
	
	public String getValue() {
		return value;
	}	

}
