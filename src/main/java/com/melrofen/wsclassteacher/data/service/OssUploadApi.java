package com.melrofen.wsclassteacher.data.service;

import a.a.f_2;

import b.ab;
import b.ad;
import b.w;

import d.c.g;
import d.c.l;
import d.c.o;
import d.c.q;
import d.c.x;
import d.m;

public interface OssUploadApi {
    @g
    f_2<m<Void>> headObject(@x String objectUrl);

    /**
     * The part names are sent exactly as written, case included, so they must match the fields the
     * bucket expects.
     */
    @o
    @l
    f_2<ad> uploadToOss(
            @x String bucketUrl,
            @q(a = "policy") ab policy,
            @q(a = "OSSAccessKeyId") ab accessKey,
            @q(a = "success_action_status") ab sucCode,
            @q(a = "signature") ab signature,
            @q(a = "key") ab key,
            @q w.b_2 file
    );
}
