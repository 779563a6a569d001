/*
 * Rewrites a file in place by XOR-ing each byte with the low 8 bits of its offset within its 32 KB
 * block. Since XOR undoes itself, running either method twice restores the original bytes. Full
 * blocks are memory-mapped read-write one at a time and forced to disk, then the leftover tail is
 * mapped and processed the same way. The second method also renames the file with the suffix
 * afterwards.
 */
package com.bramerel.in.photo.collage;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileCipher {
    /**
     * Size of each mapped region; the XOR key pattern repeats every block.
     */
    public static final int BLOCK_SIZE = 1024 * 32;// 32KB

    public static final String  CIPHER_SUFFIX = ".cipher";
    /**
     * Called once per byte with that byte's absolute offset and the file length, so the final
     * report is length minus one.
     */
    public interface ProgressListener{
        public void onProgress(long current, long total);
    }

    /**
     * @param path
     *            :文件路径
     * @param listener
     *            : 监听进度
     */
    public static boolean xorFileInPlace(String path,ProgressListener listener) {
        // Returns true once all bytes are rewritten. Any exception is printed and gives false, and
        // blocks already forced keep their new bytes.
        long startTime = System.currentTimeMillis();

        File file = new File(path);
        try (RandomAccessFile rdf = new RandomAccessFile(file, "rw")) {
            long fileLength = rdf.length();// 获取long类型的长度
            FileChannel channel = rdf.getChannel();
            // Example: a 70000-byte file gives 2 full blocks and a 4464-byte tail.
            long indexes = fileLength / BLOCK_SIZE;// 分块
            long remainder = fileLength % BLOCK_SIZE;// 余块
            // 每N个字节为一块，反编码写入到byteBuffer2中
            for (int i = 0; i < indexes; i++) {
                MappedByteBuffer buffer2 = channel.map(FileChannel.MapMode.READ_WRITE, i * BLOCK_SIZE, BLOCK_SIZE);
                for (int j = 0; j < BLOCK_SIZE; j++) {
                    byte data = buffer2.get(j);
                    // j is cast to its low 8 bits, e.g. the file byte at offset 40000 sits at j =
                    // 7232 in block 1 and is XOR-ed with 64.
                    byte a = (byte) (data ^ j);
                    buffer2.put(j, a);
                    if (null != listener) {
                        listener.onProgress(j + i * BLOCK_SIZE, fileLength);
                    }
                }
                buffer2.force();
                ((Buffer) buffer2).clear();
            }
            // 处理最后一块，因为除不尽
            MappedByteBuffer buffer2 = channel.map(FileChannel.MapMode.READ_WRITE, indexes * BLOCK_SIZE, remainder);
            for (int j = 0; j < remainder; j++) {
                byte data = buffer2.get(j);
                byte a = (byte) (data ^ j);
                buffer2.put(j, a);
                if (null != listener) {
                    listener.onProgress(j + indexes * BLOCK_SIZE, fileLength);
                }
            }
            buffer2.force();
            ((Buffer) buffer2).clear();

            // =================释放资源==================
            channel.close();
            rdf.close();
            // 获取当前时间
            long endTime = System.currentTimeMillis();
                long between = (endTime - startTime) / 1000;// 除以1000是为了转换成秒
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param path :文件路径
     * @param listener : 监听进度
     */
    public static boolean xorFileAndRename(String path,ProgressListener listener) {
        // Same transform as xorFileInPlace, then appends the suffix to the file name.
        long startTime = System.currentTimeMillis();

        File file = new File(path);
        try (RandomAccessFile rdf = new RandomAccessFile(file, "rw")) {
            long fileLength = rdf.length();// 获取long类型的长度
            FileChannel channel = rdf.getChannel();
            long indexes = fileLength / BLOCK_SIZE;// 分块
            long remainder = fileLength % BLOCK_SIZE;// 余块
            // 每N个字节为一块，反编码写入到byteBuffer2中
            for (int i = 0; i < indexes; i++) {
                MappedByteBuffer buffer2 = channel.map(FileChannel.MapMode.READ_WRITE, i * BLOCK_SIZE, BLOCK_SIZE);
                for (int j = 0; j < BLOCK_SIZE; j++) {
                    byte data = buffer2.get(j);
                    byte a = (byte) (data ^ j);
                    buffer2.put(j, a);
                    if (null != listener) {
                        listener.onProgress(j + i * BLOCK_SIZE, fileLength);
                    }
                }
                buffer2.force();
                ((Buffer) buffer2).clear();
            }
            // 处理最后一块，因为除不尽
            MappedByteBuffer buffer2 = channel.map(FileChannel.MapMode.READ_WRITE, indexes * BLOCK_SIZE, remainder);
            for (int j = 0; j < remainder; j++) {
                byte data = buffer2.get(j);
                byte a = (byte) (data ^ j);
                buffer2.put(j, a);
                if (null != listener) {
                    listener.onProgress(j + indexes * BLOCK_SIZE, fileLength);
                }
            }
            buffer2.force();
            ((Buffer) buffer2).clear();

            // =================释放资源==================
            channel.close();
            rdf.close();
            // The rename's outcome is not checked, so true only reports that the bytes were
            // rewritten.
            file.renameTo(new File(file.getPath()+CIPHER_SUFFIX));
            // 获取当前时间
            long endTime = System.currentTimeMillis();
            long between = (endTime - startTime) / 1000;// 除以1000是为了转换成秒
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
