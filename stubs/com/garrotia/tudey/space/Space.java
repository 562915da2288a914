// The elements of a scene (actors' or sensors' shapes), found by intersection; stands in for
// the engine's spaces, written from this project's callers.
package com.garrotia.tudey.space;

import com.garrotia.tudey.shape.Shape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Space
{
    public void add (SpaceElement element) { _elements.add(element); }
    public void remove (SpaceElement element) { _elements.remove(element); }

    /** Adds the elements that intersect the shape to results. */
    public void getIntersecting (Shape shape, Collection<SpaceElement> results)
    {
        for (SpaceElement element : _elements) {
            if (element.intersects(shape)) {
                results.add(element);
            }
        }
    }

    protected List<SpaceElement> _elements = new ArrayList<SpaceElement>();
}
