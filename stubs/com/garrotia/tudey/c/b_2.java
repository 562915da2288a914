// Stand-in for the engine's space under its short name, written from this project's callers.
package com.garrotia.tudey.c;

import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.space.Space;
import com.garrotia.tudey.space.SpaceElement;

import java.util.List;

public class b_2 extends Space
{
    /** Adds the elements that intersect the shape to results. */
    public void a (Shape shape, List<SpaceElement> results)
    {
        for (SpaceElement element : _elements) {
            if (element instanceof SpaceElement && element.intersects(shape)) {
                results.add((SpaceElement)element);
            }
        }
    }
}
