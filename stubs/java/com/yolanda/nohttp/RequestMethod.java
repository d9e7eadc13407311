// Stand-in for the NoHttp library (not served): the HTTP methods the app uses.
package com.yolanda.nohttp;

public enum RequestMethod {
    POST
}
