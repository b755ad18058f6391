package graph;

import gpu.GpuFilter;

/** Pass-through node where a graph's input fans out to several branches. */
public final class Accumulator extends GpuFilter {
}
