// Stand-in for the engine's Editable, written from this project's callers.
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Editable
{
    String editor () default "";
    String mode () default "";
    String hgroup () default "";
    String iS () default "";
    String iU () default "";
    String iX () default "";
    int iY () default 0;
    double ja () default 0;
    double min () default -Double.MAX_VALUE;
    double max () default Double.MAX_VALUE;
    double step () default 1;
    double scale () default 1;
    double weight () default 0;
    int width () default 0;
    int height () default 0;
    boolean nullable () default false;
}
