/*
 * A local image's file path and thumbnail path, serializable so lists of them can pass between
 * fragments.
 */
package com.evdevex.easyimproveclient.gallery;

import java.io.Serializable;

public class ImageItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String path;
	
	/**缩略图路径**/
	public String thumbnailPath;
}
