/*
 * Describes one selectable font: its display name, typeface name, file name, case flags, padding,
 * style and a category string in fontType. FontTypeComparator orders fonts by that category and
 * puts "handwritten" first.
 */
package com.calsalin.instaquote.objects;

import java.util.Comparator;

public class Font {
 
    private String name;
    
    private String fontName;
	
    private String fontFileName;
    
    private boolean isSmallCaps = false;
    
    private boolean isUppercase = false;
 
	private String fontType;
    
    private int padding;

    private String style;

    /**
     * A font whose type is exactly "handwritten" sorts before any other font. Other pairs, and two
     * handwritten fonts, compare by their lower-cased, trimmed type, so "Serif " and "serif" tie.
     * The primary check is case-sensitive, so "Handwritten" is sorted alphabetically like any
     * other type. A null fontType throws NullPointerException.
     */
    public static Comparator FontTypeComparator = new Comparator<Font>() {
        private static final String primary = "handwritten";
        @Override
        public int compare(Font f1, Font f2) {
            if (f1.fontType.equals(primary) && !f2.fontType.equals(primary)) {
                return -1;
            } else if (!f1.fontType.equals(primary) && f2.fontType.equals(primary)) {
                return 1;
            } else {
                return f1.fontType.toLowerCase().trim()
                        .compareTo(f2.fontType.toLowerCase().trim());
            }
        }
    };

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getFontType()
	{
		return fontType;
	}
	public void setFontType(String fontType)
	{
		this.fontType = fontType;
	}
	
	public String getFontName()
	{
		return fontName;
	}
	
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}

    public boolean isSmallCaps() {
        return isSmallCaps;
    }

    public void setSmallCaps(boolean isSmallCaps) {
        this.isSmallCaps = isSmallCaps;
    }

    public boolean isUppercase() {
        return isUppercase;
    }

    public void setUppercase(boolean isUppercase) {
        this.isUppercase = isUppercase;
    }

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public String getFontFileName() {
		return fontFileName;
	}

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}
	
	
	    
}
