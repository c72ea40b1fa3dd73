package com.veldanix.promotion.Dto;

import java.util.List;

/**
 * The strings shown by GdprActivity.
 */
public class PopUpSettingsDto {
    public PopUpStringsDto PopUpStrings;

    public static class PopUpStringsDto {
        public String Header;
        public String Description;
        public String ActionText;
        public List<ClickableLinkDto> ClickableLinks;
        public List<ExtraTextDto> ExtraTexts;
    }

    public static class ExtraTextDto {
        public String Header;
        public String Text;
    }
}
