package com.bribelia.mp3player.ui.theme;

/**
 * One theme: its gradient pair and dialog colour (colour resource ids), the drawable of popup rows,
 * the dialog corner radius in pixels, and its name (string resource id).
 */
public class ThemeColors {
    public final int nameRes;
    public final int primaryColor;
    public final int accentColor;
    public final int secondary_color;
    public final int itemBackground;
    public final int corner_dialog_radius;

    public ThemeColors(int nameRes, int primaryColor, int accentColor, int secondaryColor, int itemBackground, int cornerDialogRadius) {
        this.nameRes = nameRes;
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        this.secondary_color = secondaryColor;
        this.itemBackground = itemBackground;
        this.corner_dialog_radius = cornerDialogRadius;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThemeColors)) return false;
        ThemeColors other = (ThemeColors) o;
        return primaryColor == other.primaryColor && accentColor == other.accentColor
                && secondary_color == other.secondary_color && itemBackground == other.itemBackground;
    }

    @Override
    public int hashCode() {
        return 31 * primaryColor + accentColor;
    }
}
