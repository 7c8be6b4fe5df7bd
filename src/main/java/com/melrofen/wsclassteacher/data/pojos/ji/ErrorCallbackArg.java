/*
 * Base for callback arguments that report an outcome; Lombok adds both an empty constructor and
 * one taking the error text directly.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A callback argument carrying an error code such as "ERROR_NONE", or an error message.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ErrorCallbackArg {
    private String error;
}
