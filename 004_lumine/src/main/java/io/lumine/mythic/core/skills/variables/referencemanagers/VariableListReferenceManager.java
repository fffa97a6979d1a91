/*
 * Tracks variables through weak references, so registering one does not keep it alive, and hands
 * out the ones not yet collected.
 */
package io.lumine.mythic.core.skills.variables.referencemanagers;

import com.google.common.collect.Lists;

import io.lumine.mythic.core.skills.variables.Variable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VariableListReferenceManager<T extends Variable>{
    /**
     * Copy-on-write lets the list change during iteration without a
     * ConcurrentModificationException.
     */
    private final List<WeakReference<T>> list = Lists.newCopyOnWriteArrayList();
    public void register(T var){
        list.add(new WeakReference<>(var));
    }
    public void cleanup(){
        list.removeIf(ref -> ref.get() == null);
    }
    public void reloadAll(){
    }
    public List<T> getAllAlive(){
        cleanup();
        List<T> alive = new ArrayList<>();
        for(WeakReference<T> ref : list){
            T obj = ref.get();
            // This recheck is needed because a referent can still be collected after cleanup ran.
            if(obj != null){
                alive.add(obj);
            }
        }
        return alive;
    }

}
