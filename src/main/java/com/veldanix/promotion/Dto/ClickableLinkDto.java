package com.veldanix.promotion.Dto;

/**
 * A link shown under the policies: its text and its address.
 */
public class ClickableLinkDto {
    public String Header;
    public String Link;
}
