/*
 * An ImageFilterView that keeps contrast, brightness and saturation as integer percentages, each
 * 100 by default, plus a private copy of an original bitmap. The setters only store values;
 * applyColorFilters must be called afterwards to apply them.
 */
package com.dorvinia.backgrounderaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.constraintlayout.utils.widget.ImageFilterView;

public class FilterImageview extends ImageFilterView {
    private Bitmap orgBit;
    private int coSeekVal=100;
    private int brSeekVal=100;
    private int saSeekVal=100;

    public FilterImageview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each percentage is divided by 100, so 100 gives 1.0 and 150 gives 1.5.
     */
    public void applyColorFilters() {
        setContrast(this.coSeekVal / 100.0f);
        setBrightness(this.brSeekVal / 100.0f);
        setSaturation(this.saSeekVal / 100.0f);
    }

    public int getBrSeekVal() {
        return this.brSeekVal;
    }

    public int getCoSeekVal() {
        return this.coSeekVal;
    }

    public Bitmap getOrgBit() {
        return this.orgBit;
    }

    public int getSaSeekVal() {
        return this.saSeekVal;
    }

    public void setBrSeekVal(int brightness) {
        this.brSeekVal = brightness;
    }

    public void setCoSeekVal(int contrast) {
        this.coSeekVal = contrast;
    }

    public void setOrgBit(Bitmap bitmap) {
        // A mutable copy is kept and shown, so the caller's bitmap is left unchanged.
        this.orgBit = bitmap.copy(bitmap.getConfig(), true);
        setImageBitmap(this.orgBit);
    }

    public void setSaSeekVal(int saturation) {
        this.saSeekVal = saturation;
    }
}
