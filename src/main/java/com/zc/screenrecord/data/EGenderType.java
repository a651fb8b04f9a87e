/*
 * Gender codes: valueOf(int) maps 1 to Male, 2 to Female, and 0 or any other number to Unknown.
 */
package com.zc.screenrecord.data;

public enum EGenderType {
	
	Unknown(0),
	Male(1),
	Female(2);
	
	private int value;
	
	private EGenderType(int value){
		this.value = value;
	}
	
    public static EGenderType valueOf(int value) {
    	EGenderType c;
        switch (value) {
	        case 1:
	        	c = Male;
	            break;
	        case 2:
	        	c = Female;
	            break;
	        case 0:
	        default:
	        	c = Unknown;
	        	break;
        }
        return c;
    }
	
}
