// Stand-in for the engine's ExporterReplacers, written from this project's callers.
package com.garrotia.config.tools;

import com.garrotia.export.Exporter;

public class ExporterReplacers
{
    /** Returns a replacer that asks each in turn and takes the first replacement. */
    public static Exporter.Replacer compound (final Iterable<? extends Exporter.Replacer> replacers)
    {
        return new Exporter.Replacer() {
            public Exporter.Replacement replace (Object object, Class<?> type) {
                for (Exporter.Replacer replacer : replacers) {
                    Exporter.Replacement repl = replacer.replace(object, type);
                    if (repl != null) {
                        return repl;
                    }
                }
                return null;
            }
        };
    }
}
