/*
 * Pairs an id with an image URL, with no JsonColunm key mappings.
 */
package com.evdevex.easyimproveclient.suggest.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

public class ImagePicBean extends BaseBean{

    public Integer id;
    public String imageUrl;

}
