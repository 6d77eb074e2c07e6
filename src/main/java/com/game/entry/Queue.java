/*
 * FIFO queue over two ArrayLists. head indexes the next item in frontList, and items pushed in the
 * meantime wait in backList until frontList is used up. pop and get check for emptiness themselves
 * and throw RuntimeException instead of returning null.
 */
package com.game.entry;

import java.util.ArrayList;

/**
 * 一个简易的双缓冲队列.
 *
 * push 写入后端表，pop 从前端表读取；前端表读完后交换前后端表。
 */
public final class Queue<T> {
    ArrayList<T> frontList;
    ArrayList<T> backList;
    int head;

    public Queue() {
        frontList = new ArrayList<T>();
        backList = new ArrayList<T>();
        head = 0;
    }

    /**
     * 前端出列.
     * @return 队首元素；队列为空时抛出 RuntimeException
     */
    public T pop() {
        if (head >= frontList.size() && !backList.isEmpty()) {
            // 前端表已读完：交换前后端表，并清空旧的前端表
            ArrayList<T> tmp = frontList;
            frontList = backList;
            backList = tmp;

            backList.clear();
            head = 0;
        }
        if (head >= frontList.size()) {
            throw new RuntimeException("pop in an empty queue");
        }

        // head only grows until the next swap, so consumed items stay referenced in frontList
        // until then.
        return frontList.get(head++);
    }

    /**
     * Index 0 is the item pop would return next; get may swap the lists as pop does, but it never
     * moves head.
     */
    public T get(int idx) {
        if (head >= frontList.size() && !backList.isEmpty()) {
            // 前端表已读完：交换前后端表，并清空旧的前端表
            ArrayList<T> tmp = frontList;
            frontList = backList;
            backList = tmp;

            backList.clear();
            head = 0;
        }
        if (head >= frontList.size()) {
            throw new RuntimeException("get in an empty queue");
        }
        ArrayList<T> list;
        int capFront = frontList.size() - head;
        // Example: with frontList holding 5 items, head at 3 and backList holding 4, capFront is
        // 2, so idx 1 reads frontList[4] and idx 3 reads backList[1].
        if (idx < capFront) {
            list = frontList;
            idx += head;
        } else {
            idx -= capFront;
            if (idx >= backList.size()) {
                throw new RuntimeException("get in an empty queue");
            }
            list = backList;
        }

        return list.get(idx);
    }

    public void push(T obj) {
        backList.add(obj);
    }

    public int size() {
        return frontList.size() - head + backList.size();
    }
}
