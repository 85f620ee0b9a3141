package com.samsung.techwin.ssm.information;

/** A preset of a camera (CGI preset list), keyed by its number. */
public class PRESET {
	private int number;
	private String name = "";

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
