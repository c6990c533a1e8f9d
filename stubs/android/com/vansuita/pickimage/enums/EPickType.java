// Stand-in for the PickImage library, written for this project: only the members the app calls.
package com.vansuita.pickimage.enums;

public enum EPickType { GALLERY }
