package com.veldanix.promotion.Dto;

import java.util.List;

/**
 * The policies shown by PopUpActivity; the field names are the keys of the policies JSON.
 */
public class PopUpWindowDto {
    public boolean IsFirstPopUpAvailable;
    public String Header;
    public String Description;
    public String ActionText;
    public List<ClickableLinkDto> ClickableLinks;
    public List<ToggleDto> ToggleDto;
}
