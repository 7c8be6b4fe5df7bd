/*
 * Callback argument for picking and uploading files: the inherited error field reports the outcome
 * and files lists each uploaded file with its name and url.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PickAndUploadFilesCallbackArg extends ErrorCallbackArg {
    private List<File> files;

    /**
     * One uploaded file: its name and the url it was uploaded to.
     */
    @Getter
    @Setter
    public static class File {
        private String filename;
        private String url;
    }
}
