/*
 * A LinkedList whose adding and removing overrides each run while holding a single-permit
 * semaphore, so two threads cannot relink nodes at the same moment. TransactionStart takes the
 * permit and TransactionEnd gives it back, and each override wraps exactly one call into the
 * LinkedList implementation between them. The semaphore is not reentrant, so a thread that has
 * called TransactionStart must call TransactionEnd before it calls any guarded method, or it
 * blocks on itself.
 */
package com.motorola.motosync.engine.utils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class SynchronizedLinkedList<E> extends LinkedList<E> {

    private static final long serialVersionUID = 2534306669427615560L;

    /**
     * One permit, so at most one thread at a time is inside a guarded method.
     */
    private Semaphore s = new Semaphore(1); 

    public SynchronizedLinkedList() {
        super();
    }
    
    /**
     * Blocks until the permit is free; if interrupted while waiting it still takes the permit
     * without interruption and then restores the thread's interrupt flag, so the caller always
     * returns holding the permit.
     */
    public void TransactionStart() {
        try {
            s.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            s.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Releases only when no permit is available, so an unmatched extra call cannot raise the count
     * above one.
     */
    public void TransactionEnd() {
        if(s.availablePermits() < 1)
            s.release(); 
    }

    @Override
    public E removeFirst() {
        E object;
        this.TransactionStart();
        try {
            // The finally block returns the permit even when the list is empty and removeFirst
            // throws NoSuchElementException.
            object = super.removeFirst();
        } finally {
            this.TransactionEnd();
        }
        return object;
    }

    @Override
    public E removeLast() {
        E object;
        this.TransactionStart();
        try {
            object = super.removeLast();
        } finally {
            this.TransactionEnd();
        }
        return object;
    }

    @Override
    public void addFirst(E object) {
        this.TransactionStart();
        super.addFirst(object);
        this.TransactionEnd();
    }
    
    @Override
    public void addLast(E object) {
        this.TransactionStart();
        super.addLast(object);
        this.TransactionEnd();
    }

    @Override
    public boolean add(E object) {
        boolean res;
        this.TransactionStart();
        res = super.add(object);
        this.TransactionEnd();
        return res;
    }

    @Override
    public boolean remove(Object object) {
        boolean res;
        this.TransactionStart();
        res = super.remove(object);
        this.TransactionEnd();
        return res;
    }

    @Override
    public boolean addAll(Collection<? extends E> object) {
        boolean res;
        this.TransactionStart();
        // Calls the indexed LinkedList version directly, because the JDK's
        // LinkedList.addAll(Collection) delegates to addAll(int, Collection), which is the guarded
        // override here and would wait forever on the permit this thread already holds.
        res = super.addAll(size(), object);
        this.TransactionEnd();
        return res;
    }    
    
    @Override
    public boolean addAll(int location, Collection<? extends E> object) {
        boolean res;
        this.TransactionStart();
        res = super.addAll(location, object);
        this.TransactionEnd();
        return res;
    }

    @Override
    public void clear() {
        this.TransactionStart();
        super.clear();
        this.TransactionEnd();
    }

    @Override
    public void add(int location, E object) {
        this.TransactionStart();
        super.add(location, object);
        this.TransactionEnd();
    }

    @Override
    public E remove(int location) {
        E object;
        this.TransactionStart();
        object = super.remove(location);
        this.TransactionEnd();
        return object;
    }

    @Override
    public E poll() {
        E object;
        this.TransactionStart();
        object = super.poll();
        this.TransactionEnd();
        return object;
    }

    @Override
    public E remove() {
        E object;
        this.TransactionStart();
        try {
            // Uses super.removeFirst rather than super.remove, since the JDK's LinkedList.remove()
            // delegates to removeFirst, whose override here would try to take the permit again.
            object = super.removeFirst();
        } finally {
            this.TransactionEnd();
        }
        return object;
    }

    @Override
    public boolean offer(E object) {
        boolean res;
        this.TransactionStart();
        // Goes through super.add rather than super.offer, since the JDK's LinkedList.offer calls
        // add, which is the guarded override here.
        res = super.add(object);
        this.TransactionEnd();
        return res;
    }
    

}
