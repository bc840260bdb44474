package com.amazon.tv.concurrent;

/**
 * Which of AsyncTaskManager's pools a task runs on.
 */
public enum TaskType {
    SHORT_LIVED,
    LONG_LIVED
}
