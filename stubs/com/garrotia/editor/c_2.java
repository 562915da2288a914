// Stand-in for the engine's Editable (short name), written from this project's callers.
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface c_2
{
    String iS () default "";
    String iU () default "";
    String iV () default "";
    int iY () default 0;
    int iZ () default 0;
    double iR () default 0;
    double ja () default -Double.MAX_VALUE;
    double jb () default Double.MAX_VALUE;
    double jc () default 1;
    int je () default 0;
    int jf () default 0;
    boolean jh () default false;
    boolean jj () default false;
}
