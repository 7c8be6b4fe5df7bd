/*
 * Page argument asking to upload logs for one user, answered through the callback.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UploadLogsJiArg extends CallbackJiArg {
    private String userId;
}
