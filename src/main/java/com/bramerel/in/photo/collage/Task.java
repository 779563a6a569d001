package com.bramerel.in.photo.collage;

/**
 * Work handed to ThreadRunner.
 */
public interface Task extends Runnable {
}
