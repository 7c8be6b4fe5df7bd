/*
 * Page argument asking the app to require sign-in, with an optional message.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * The message, when present, is shown as a toast.
 */
@Getter
@Setter
public class RequireSignInArg {
    private String message;
}
