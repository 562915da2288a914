// Stand-in for the maker's Velocity helper, written from this project's callers: an engine that
// loads templates from the classpath under the given folder.
package com.samskivert.velocity;

import java.io.Writer;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;

public class VelocityUtil
{
    public static VelocityEngine createEngine (final String templatePath)
        throws Exception
    {
        VelocityEngine engine = new VelocityEngine() {
            @Override public boolean resourceExists (String name) {
                return super.resourceExists(templatePath + "/" + name);
            }
            @Override public boolean mergeTemplate (String name, String encoding, Context ctx,
                                                    Writer writer) {
                return super.mergeTemplate(templatePath + "/" + name, encoding, ctx, writer);
            }
        };
        engine.setProperty("resource.loader", "classpath");
        engine.setProperty("classpath.resource.loader.class",
            "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        engine.init();
        return engine;
    }
}
