package com.amazon.clouddrive.service.model;

public class DownloadRequest {
	private String mNodeId;
	/**
	 * -1 means no view box. setViewBox accepts only positive values, so hasViewBoxSet tells the
	 * two states apart.
	 */
	private int mViewBox = -1;
	private String mTransform;
	
	public String getNodeId() {
		return mNodeId;
	}
	
	public void setNodeId(String nodeId) {
		mNodeId = nodeId;
	}
	
	public int getViewBox() {
		return mViewBox;
	}
	
	/**
	 * Sets the viewable dimensions of the thumbnail.
	 * 
	 * @param viewBox
	 *            The size of the viewBox, must be greater than 0
	 */
	public void setViewBox(int viewBox) {
		if  (viewBox <= 0) {
			throw new IllegalArgumentException("viewBox must be greater than 0");
		}
		mViewBox = viewBox;
	}
	
	public boolean hasViewBoxSet() {
		return mViewBox > 0;
	}
	
	public void setTransform(String transform) {
		mTransform = transform;
	}

	public String getTransform() {
		return mTransform;
	}

	public boolean hasTransform() {
		return mTransform != null;
	}	
}
