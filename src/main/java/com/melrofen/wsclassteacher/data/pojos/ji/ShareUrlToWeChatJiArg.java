/*
 * Page argument for sharing a link to WeChat: the link, its title, description, thumbnail url and
 * the target scene.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * scene is "contacts" (the default when absent) or "moments".
 */
@Getter
@Setter
public class ShareUrlToWeChatJiArg {
    private String url;
    private String title;
    private String description;
    private String thumbnailUrl;
    private String scene;
}
