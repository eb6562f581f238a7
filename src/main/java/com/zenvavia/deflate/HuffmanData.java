/*
 * Packs four 2-bit codes into one node byte and writes them as variable-length bit codes into a
 * fixed byte array. Either constructor sets both forms: huffman_tree holds the four codes, and
 * mhuffman_node holds the byte with code 0 in its lowest two bits. push_bits appends the code
 * stored at a slot, most significant bit first within each byte, and getData returns the array
 * once any bit was written.
 */
package com.zenvavia.deflate;

public class HuffmanData {
    private byte[] mData;
    /**
     * Counts bits written, not bytes; deflate_size bytes hold up to deflate_size*8 bits.
     */
    private int length;
    private int mhuffman_node;

    private int huffman_tree[] = {0, 0, 0, 0};

    HuffmanData(int huffman_node, int deflate_size) {
        mhuffman_node = huffman_node;
        // Example: node 0xE4 gives codes 0, 1, 2 and 3 for slots 0 to 3.
        huffman_tree[0] = (huffman_node & 0x03);
        huffman_tree[1] = ((huffman_node >> 2) & 0x03);
        huffman_tree[2] = ((huffman_node >> 4) & 0x03);
        huffman_tree[3] = ((huffman_node >> 6) & 0x03);

        mData = new byte[deflate_size];
        length = 0;
    }

    HuffmanData(int[] huffman_node, int deflate_size) {
        huffman_tree[0] = huffman_node[0];
        huffman_tree[1] = huffman_node[1];
        huffman_tree[2] = huffman_node[2];
        huffman_tree[3] = huffman_node[3];

        mhuffman_node = (huffman_node[0] & 0x03)
                | ((huffman_node[1] << 2) & 0x0C)
                | ((huffman_node[2] << 4) & 0x30)
                | ((huffman_node[3] << 6) & 0xC0);


        mData = new byte[deflate_size];
        length = 0;
    }


    public byte[] getData() {
        // The whole array is returned, including unused trailing bytes.
        if (length == 0)
            return null;
        return mData;
    }

    public int getHuffmanNode() {
        return mhuffman_node;
    }

    void push_bits(int idx) {
        int value = huffman_tree[idx];

        // Codes are written as 0, 10, 110 and 111; any other stored value writes nothing.
        switch (value) {
            case 0:
                push_bit(0);
                break;
            case 1:
                push_bit(1);
                push_bit(0);
                break;
            case 2:
                push_bit(1);
                push_bit(1);
                push_bit(0);
                break;
            case 3:
                push_bit(1);
                push_bit(1);
                push_bit(1);
                break;
            default:
                break;
        }

    }

    private void push_bit(int b) {
        int byte_offset = (length >> 3);
        int value = 0;
        switch (length & 0x07) {
            case 0:
                value = 0x80;
                break;
            case 1:
                value = 0x40;
                break;
            case 2:
                value = 0x20;
                break;
            case 3:
                value = 0x10;
                break;
            case 4:
                value = 0x08;
                break;
            case 5:
                value = 0x04;
                break;
            case 6:
                value = 0x02;
                break;
            case 7:
                value = 0x01;
                break;
            default:
                break;
        }
        // Setting then toggling clears the bit for a 0, so earlier content of that bit does not
        // matter.
        mData[byte_offset] |= value;
        if (b == 0) {
            mData[byte_offset] = (byte) (mData[byte_offset] ^ value);
        }
        length++;
    }
}
