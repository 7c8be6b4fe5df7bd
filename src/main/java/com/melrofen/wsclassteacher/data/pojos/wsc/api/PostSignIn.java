/*
 * Sign-in API data carrying only the user's unionid as text.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PostSignIn {
    private String unionid;
}
