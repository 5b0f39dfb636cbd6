/*
 * Holds one row of ProviderServiceAdapter: left and right text, whether the row is a section
 * header, whether it is selected, and for items the Service it stands for.
 */
package com.daltalio.daltalio.adapter;

import com.daltalio.daltalio.models.Service;

public class ProviderServiceData {

    private String mLeftText;
    private String mRightText;
    /**
     * Fixed at construction; no setter changes it.
     */
    private boolean mIsSection;
    private boolean mIsSelected;
    /**
     * Null until setServiceObject; the adapter's getAllOfType reads its type for selected items.
     */
    private Service mServiceObj;

    public ProviderServiceData(String left, String right, boolean section) {
        this.mLeftText = left;
        this.mRightText = right;
        this.mIsSection = section;
        this.mIsSelected = false;
    }

    public String getLeftText() {
        return mLeftText;
    }

    public String getRightText() {
        return mRightText;
    }

    public void setLeftText(String text) {
        mLeftText = text;
    }

    public void setRightText(String text) {
        mRightText = text;
    }

    public boolean isSection() {
        return mIsSection;
    }

    public boolean isSelected() {
    	return this.mIsSelected;
    }
    
    public void setSelected(boolean on) {
    	this.mIsSelected = on;
    }

    public Service getServiceObject() {
        return mServiceObj;
    }

    public void setServiceObject(Service serviceObject) {
        mServiceObj = serviceObject;
    }

}
