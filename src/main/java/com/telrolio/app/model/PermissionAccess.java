/*
 * Holds one permission entry that links a tech id to a module code and screen code, with an assign
 * flag and a POS id; it is a plain Serializable holder.
 */
package com.telrolio.app.model;

import java.io.Serializable;

public class PermissionAccess implements Serializable  {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String moduleCode;
	private String screenCode;
	private Long techId;
	/**
	 * Boxed and false by default, but the five-argument constructor can set it to null.
	 */
	private Boolean assign = false;
	private Long posId;
	public PermissionAccess(){
		
	}
	/**
	 * Leaves posId null, so it must be set separately with setPosId.
	 */
	public PermissionAccess(Long id, Long techId, String moduleCode, String screenCode, Boolean assign){
		this.id = id;
		this.techId = techId;
		this.moduleCode = moduleCode;
		this.screenCode = screenCode;
		this.assign = assign;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getModuleCode() {
		return moduleCode;
	}
	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}
	public String getScreenCode() {
		return screenCode;
	}
	public void setScreenCode(String screenCode) {
		this.screenCode = screenCode;
	}
	public Long getTechId() {
		return techId;
	}
	public void setTechId(Long techId) {
		this.techId = techId;
	}
	public Boolean getAssign() {
		return assign;
	}
	public void setAssign(Boolean assign) {
		this.assign = assign;
	}
	public Long getPosId() {
		return posId;
	}
	public void setPosId(Long posId) {
		this.posId = posId;
	}
}
