package com.weldalix.andro;

/**
 * Octree colour quantizer for 32 bit ARGB pixels. <br>
 * The pixels are sorted into a tree that halves the colour cube on all 4
 * channels at every level. Each node counts the pixels that end in it and
 * collects an error weight for every pixel passing through it. Nodes with the
 * smallest error are then merged into their parents until no more than
 * maxColors colours remain, and every pixel is replaced by the index of its
 * palette colour.
 */
public class Quantize32 {
	// squared differences for channel differences -255..255
	static int squareTable[] = new int[0x1ff];
	// error weight per tree level
	static int bitWeights[];

	static {
		// Index i holds (i - 255) squared, so a difference d is looked up at d + 255; the 0x1ff
		// entries cover -255..255.
		for (int i = 0; i < squareTable.length; i++)
			squareTable[i] = (i - 255) * (i - 255);
		bitWeights = new int[9];
		// Weights run from 32768 at level 0 down to 128 at level 8, halving per level.
		for (int i = 0; i < bitWeights.length; i++)
			bitWeights[i] = 1 << (15 - i);
	}
    /**
     * Replaces the pixels in place by palette indices and returns the palette.
     */
    public static int[] quantize(int[] pixels, int dimensions, int maxColors) {
        // step 1 - create a new quantizer
        Quantizer q = new Quantizer( pixels, dimensions, maxColors );

        // step 2 - build the tree and the palette
        q.calculate();

        // step 3 - assign the pixels a new color value
        q.assignColors();

        // step 4 - return the palette
        return q.palette;
    }

    /**
     * Quantizer for 32 bit images (single integer ARGB representation)
     */
    static final class Quantizer {

    	/**
    	 * colorLimit counts live nodes (created minus detached). paletteSize counts palette
    	 * entries while building, then serves as the counter in findMinError and the write index
    	 * in buildPalette.
    	 */
    	int paletteSize, colorLimit, dim, depth, maxColors, pixels[], palette[];

        /**
         * Tree node
         */
        static final class Node {
        	int alphaMid, redMid, greenMid, blueMid;
            int paletteIndex;

            int pixelCount, alphaSum, redSum, greenSum, blueSum;

            long error;

            int level, childIndex;

            Node children[];
            private int childCount;
            
            Node parent;
            Quantizer quantizer;

            // create a root Node
            Node(Quantizer q) {
                this.quantizer = q;
                // the root is its own parent
                this.parent = this;
                // The root's parent is itself; toString relies on this to tell the root apart.
                this.children = new Node[0x10];
                this.childIndex = 0;
                this.level = 0;
                // max error - for children to be replaced
                this.error = Long.MAX_VALUE;
                // start at the centre of every channel
                this.alphaMid = this.redMid = this.greenMid = this.blueMid = 0x80;
            }

            // create a child Node
            Node(Node parent, int cc, int l) {
                this.quantizer = parent.quantizer;
                this.parent = parent;
                this.children = new Node[0x10];
                this.childIndex = cc;
                this.level = l;

                // Every node counts toward colorLimit, but only nodes on the current deepest level
                // count as palette entries.
                this.quantizer.colorLimit++;
                if (this.level == this.quantizer.depth) {
                    this.quantizer.paletteSize++;
                }
                parent.childCount++;
                parent.children[cc] = this;

                // halve the node color range.
                // each bit of the child index corresponds to whether to
                // increase the red, green, blue or alpha component of this child node.
                int halfColor = ((1 << (8 - this.level)) >> 1);

                // Each child moves its centre half a step per channel: level 1 moves 64 (root 128
                // becomes 64 or 192), level 2 moves 32, and level 8 moves 0. Bit 1 is red, 2
                // green, 4 blue and 8 alpha, and this must match how cc is built in calculate and
                // assignColors.
                this.alphaMid = parent.alphaMid + (((cc & 8) > 0) ? halfColor : -halfColor);
                this.redMid = parent.redMid + (((cc & 1) > 0) ? halfColor : -halfColor);
                this.greenMid = parent.greenMid + (((cc & 2) > 0) ? halfColor : -halfColor);
                this.blueMid = parent.blueMid + (((cc & 4) > 0) ? halfColor : -halfColor);
            }

            /**
             * Detach this leaf from the tree, augmenting the parent with the
             * removed leaf's properties
             */
            private void detach() {
                // The leaf's count and sums move into the parent, so the parent now stands for
                // those pixels. Its error is not passed on, and the node must not be used
                // afterwards because quantizer and parent are cleared.
                this.parent.childCount--;
                this.parent.pixelCount += this.pixelCount;

                this.parent.alphaSum += this.alphaSum;
                this.parent.redSum += this.redSum;
                this.parent.greenSum += this.greenSum;
                this.parent.blueSum += this.blueSum;

                this.parent.children[this.childIndex] = null;

                this.quantizer.colorLimit--;
                this.quantizer = null;
                this.parent = null;
            }

            /**
             * Detach every node on the deepest level
             */
            final void reduce() {
                // Children come first, so the deepest level is detached before its parents are
                // checked.
                if (this.childCount != 0) {
                    for (int i = 0; i < this.children.length; i++) {
                        if (this.children[i] != null) {
                            this.children[i].reduce();
                        }
                    }
                }
                if (this.level == this.quantizer.depth) {
                    this.detach();
                }
            }

            /**
             * Detach the nodes whose error is at most cutoff and return the
             * smallest error that is left
             */
            final long findMinError(long cutoff, long minError) {
                // A child's error is never above its parent's: it has half the weight and no more
                // pixels. So when a parent falls under the cutoff its children are already gone,
                // and only leaves get detached.
                if (this.childCount != 0) {
                    for (int i = 0; i < this.children.length; i++) {
                        if (this.children[i] != null) {
                            minError = this.children[i].findMinError(cutoff, minError);
                        }
                    }
                }
                if (this.error <= cutoff) {
                    this.detach();
                } else {
                    // Only nodes that hold pixels become palette entries; the caller resets
                    // paletteSize before each pass.
                    if (this.pixelCount != 0) {
                        this.quantizer.paletteSize++;
                    }
                    if (this.error < minError) {
                        minError = this.error;
                    }
                }
                // The smallest surviving error becomes the cutoff for the next pass.
                return minError;
            }

            /**
             * Build palette
             */
            final void buildPalette() {
                if (this.childCount != 0) {
                    for (int i = 0; i < this.children.length; i++) {
                        if (this.children[i] != null) {
                            this.children[i].buildPalette();
                        }
                    }
                }

                if (this.pixelCount != 0) {
                    // This is a rounded mean, e.g. sum 301 over 2 pixels gives (301 + 1) / 2 =
                    // 151.
                    int a = (this.alphaSum + (this.pixelCount >> 1)) / this.pixelCount;
                    int r = (this.redSum + (this.pixelCount >> 1)) / this.pixelCount;
                    int g = (this.greenSum + (this.pixelCount >> 1)) / this.pixelCount;
                    int b = (this.blueSum + (this.pixelCount >> 1)) / this.pixelCount;
                    this.quantizer.palette[this.quantizer.paletteSize] = ((a & 0xff) << 24) | ((r & 0xff) << 16)
                            | ((g & 0xff) << 8) | ((b & 0xff) << 0);
                    // Indices are handed out in post-order, matching the count from the last pass.
                    this.paletteIndex = this.quantizer.paletteSize++;
                }
            }

            public final String toString() {
                StringBuffer sb = new StringBuffer();
                if (parent == this) {
                    sb.append("root");
                } else {
                    sb.append("node");
                }
                sb.append(' ');
                sb.append(level);
                sb.append(" [");
                sb.append(alphaMid).append(',');
                sb.append(redMid).append(',');
                sb.append(greenMid).append(',');
                sb.append(blueMid);
                sb.append(']');
                return new String(sb);
            }

        } // Node

        Node root;

        Quantizer(int[] pixels, int dimensions,
                int maxColors) { // non-zero positive number
            this.dim = dimensions;
            this.pixels = pixels;
            this.maxColors = maxColors;
            // calculate the the maximum octree depth
            int level = maxColors;
            // Counts how many times maxColors divides by 4 before reaching zero. For 256 the loop
            // ends at 6 and the decrement gives depth 5. For 16 the depth is 3.
            for (dimensions = 1; level != 0; dimensions++) {
                level /= 4;
            }
            // The result is clamped to 2..8, so maxColors 1 still gives depth 2.
            if (dimensions > 1)
                dimensions--;

            // depth should be between 2 and 8
            this.depth = (dimensions > 8) ? 8 : ((dimensions < 2) ? 2 : dimensions);

            this.root = new Node(this);
        }

        /**
         * Build the tree and the palette
         */
        void calculate() {
            final int pixels[] = this.pixels;
            int dimensions = this.dim;
            // The array holds dim interleaved values per entry, so value d of entry i is at i *
            // dim + d. Any remainder is ignored, e.g. length 10 with dim 3 uses 9 values.
            int length = pixels.length / dimensions;

            Node root = this.root;
            Node current = null, node = null;

            while (dimensions-- > 0) {
                current = root;

                int index = length;
                while (index-- > 0) {
                    int ndx = (index * dim) + dimensions;
                    int c = pixels[ndx];

                    int a = (c >> 24) & 0xff;
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = (c >> 0) & 0xff;

                    // Once the node count passes the cap, the deepest level is merged into its
                    // parents and later pixels stop one level higher.
                    if (this.colorLimit > 266817) {
                        // If we've taken up too many nodes in the
                        // octree...
                        root.reduce();
                        depth--;
                        // ... erode the octree by one layer
                    }

                    current = root;

                    for (int level = 1; level <= depth; level++) {
                        // Comparisons are strict, so a value equal to the centre goes to the lower
                        // half; red 128 at the root gives bit 0.
                        int cc = ((r > current.redMid) ? 1 : 0) << 0 | ((g > current.greenMid) ? 1 : 0) << 1
                                | ((b > current.blueMid) ? 1 : 0) << 2 | ((a > current.alphaMid) ? 1 : 0) << 3;

                        node = current.children[cc];
                        if (node == null) {
                            // Create a new child node & return that
                            node = new Node(current, cc, level);
                        }
                        // Each node on the path gains that level's weight for every pixel passing
                        // through it.
                        current = node;
                        // Add the weight of this level to the
                        // node error
                        current.error += bitWeights[level];
                    }

                    current.pixelCount++;
                    current.alphaSum += a;
                    current.redSum += r;
                    current.greenSum += g;
                    current.blueSum += b;
                } // looping over every row
            } // looping over every column
            // Reduce the tree to the final size, by moving
            // up the leaves with the smallest error to their
            // parents, detaching the child, and adding the
            // pix vol and err from the child to the parent.
            long minErr = 1;
            // Every error is at least 128, so the first pass with cutoff 1 detaches nothing. It
            // only counts entries and finds the first real cutoff.
            while (paletteSize > maxColors) {
                paletteSize = 0;
                minErr = this.root.findMinError(minErr, Long.MAX_VALUE);
            }

            palette = new int[paletteSize];
            // buildPalette uses paletteSize as its write index, so it must restart at 0.
            paletteSize = 0;
            this.root.buildPalette();
        } // calc

        /**
         * Replace every pixel by its palette index
         */
        void assignColors() {
            final int pixels[] = this.pixels;
            int dimensions = this.dim;
            int length = pixels.length / dimensions;

            Node current = null;

            while (dimensions-- > 0) {
                for (int index = length; index-- > 0;) {
                    int ndx = (index * dim) + dimensions;
                    int c = pixels[ndx];

                    int a = (c >> 24) & 0xff;
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = (c >> 0) & 0xff;

                    current = root;

                    // Follows the same descent as calculate until a child is missing. The node
                    // reached holds this pixel's counts, either directly or merged in by detach.
                    while (true) {
                        int cc = ((r > current.redMid) ? 1 : 0) << 0 | ((g > current.greenMid) ? 1 : 0) << 1
                                | ((b > current.blueMid) ? 1 : 0) << 2 | ((a > current.alphaMid) ? 1 : 0) << 3;

                        if (current.children[cc] == null) {
                            break;
                        }
                        current = current.children[cc];
                    }

                    // Pixels are overwritten in place, so the caller's array holds palette indices
                    // afterwards.
                    pixels[ndx] = current.paletteIndex;
                } // for
            } // for
        } // assignColors
    }
}
