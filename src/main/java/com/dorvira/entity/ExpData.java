package com.dorvira.entity;

import java.io.Serializable;

public class ExpData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String context;

	public String getTime() {
		return time;
	}

	public String getContext() {
		return context;
	}
}
