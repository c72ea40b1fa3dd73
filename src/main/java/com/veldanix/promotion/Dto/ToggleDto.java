package com.veldanix.promotion.Dto;

/**
 * One consent switch of PopUpActivity.
 */
public class ToggleDto {
    public String Description;
    public boolean DefaultValue;
}
