/*
 * Base for page arguments that expect an asynchronous answer; subclasses add their own fields
 * beside the callback name.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * An argument from the page that names the WebApp function to call back.
 */
@Getter
@Setter
public class CallbackJiArg {
    private String callback;
}
