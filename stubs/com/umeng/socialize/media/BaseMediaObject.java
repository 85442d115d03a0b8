// Stand-in for Umeng share's BaseMediaObject (not served): what a share carries.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
}
