/*
 * Mirrors a folder tree of prefab files and flattens it into numbered rows for a table.
 * Construction walks the folders recursively, reading every .dat file into prefabs and keeping
 * only subfolders that hold prefabs somewhere below them. The expanded flags decide which rows
 * exist: getCount sizes the visible rows and getValue maps a row index back to a Directory or
 * Prefab in the same depth-first order, so the two must agree. copyExpansion carries open or
 * closed state onto a rebuilt tree, while iteration ignores expansion and yields every prefab.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.dungeon.server.random.Prefab;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class Directory
    implements Iterable<Prefab>
{
    public boolean expanded;
    public final String name;

    public final List<Prefab> prefabs;

    public final List<Directory> subdirs;

    /**
     * Placeholder named ... with no contents, so it occupies exactly one row.
     */
    public Directory ()
    {
        expanded = true;
        name = "...";
        prefabs = Collections.emptyList();
        subdirs = Collections.emptyList();
    }

    /**
     * Root for one fabset folder under prefabDir; only the root starts expanded, since folders
     * built by the recursive constructor keep the default false.
     */
    public Directory (final File prefabDir, String fabset, final ConfigManager cfgMgr)
    {
        this(prefabDir, new File(prefabDir, fabset), cfgMgr);
        expanded = true;
    }

    protected Directory (final File prefabDir, File currentDir, final ConfigManager cfgMgr)
    {
        // The name is the path relative to prefabDir without its leading separator, e.g. prefabDir
        // /p and currentDir /p/town/inn give town/inn.
        String path = currentDir.getAbsolutePath().
            substring(prefabDir.getAbsolutePath().length());
        if (path.startsWith(File.separator)) {
            path = path.substring(File.separator.length());
        }

        name = path;

        File[] files = currentDir.listFiles(FAB_FILTER);
        // listFiles returns null when currentDir is not a readable directory, which leaves this
        // folder empty.
        if (files == null) {
            prefabs = Collections.emptyList();
            subdirs = Collections.emptyList();
        } else {
            // Each file may yield several prefabs; copyOf forces the lazy transform so every file
            // is read once here rather than on each access.
            prefabs = ImmutableList.copyOf(Iterables.concat(Lists.transform(Arrays.asList(files),
                new Function<File, List<Prefab>>() {
                    public List<Prefab> apply (File f) {
                        return PrefabReader.read(prefabDir, f, cfgMgr);
                    }
                })));

            subdirs = ImmutableList.copyOf(Iterables.filter(Lists.transform(
                Arrays.asList(currentDir.listFiles(PrefabSummaryTool.DIR_FILTER)),
                new Function<File, Directory>() {
                    public Directory apply (File dir) {
                        return new Directory(prefabDir, dir, cfgMgr);
                    }
                }), new Predicate<Directory>() {
                    // Keeps a subfolder only if it or any folder below it has prefabs, recursing
                    // through this same predicate.
                    public boolean apply (Directory d) {
                        if (!d.prefabs.isEmpty()) {
                            return true;
                        }
                        for (Directory subdir : d.subdirs) {
                            if (apply(subdir)) {
                                return true;
                            }
                        }
                        return false;
                    }
                }));
        }
    }

    public Iterator<Prefab> iterator ()
    {
        // Builds a fresh list with this folder's prefabs before each subfolder's, in order, so
        // callers iterate a snapshot.
        List<Prefab> list = Lists.newArrayList();
        list.addAll(prefabs);
        for (Directory subdir : subdirs) {
            Iterables.addAll(list, subdir);
        }
        return list.iterator();
    }

    public int getCount ()
    {
        // One row for this folder itself, plus the rows of its contents only while expanded; e.g.
        // an open folder with two prefabs and one closed subfolder counts 1 + 2 + 1 = 4.
        int count = 1;
        if (expanded) {
            count += prefabs.size();
            for (Directory subdir : subdirs) {
                count += subdir.getCount();
            }
        }
        return count;
    }

    public void expandAll (boolean open)
    {
        expanded = open;
        for (Directory subdir : subdirs) {
            subdir.expandAll(open);
        }
    }

    public Object getValue (int row)
    {
        // Row 0 is this folder; the post-decrement makes the remaining index relative to its
        // contents.
        if (row-- == 0) {
            return this;
        }

        if (expanded) {
            if (row < prefabs.size()) {
                return prefabs.get(row);
            }
            row -= prefabs.size();

            for (Directory d : subdirs) {
                // A subfolder returns null when the index falls past its own rows, and its row
                // count is then subtracted before trying the next; in the example above row 3
                // becomes 2, then 0, which is the closed subfolder itself.
                Object val = d.getValue(row);
                if (val != null) {
                    return val;
                }
                row -= d.getCount();
            }
        }
        // Null means the row lies beyond this folder's visible rows.
        return null;
    }

    public void copyExpansion (Directory to)
    {
        to.expanded = this.expanded;

        // copy the expansion onto any matching children
        for (Directory fromSub : this.subdirs) {
            for (Directory toSub : to.subdirs) {
                // Children are matched by relative path name; subfolders of to with no match keep
                // their own state.
                if (fromSub.name.equals(toSub.name))  {
                    fromSub.copyExpansion(toSub);
                }
            }
        }
    }

    protected static final FileFilter FAB_FILTER = new FileFilter() {
        public boolean accept (File f) {
            return f.getName().endsWith(".dat");
        }
    };
}
