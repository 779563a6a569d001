/*
 * Groups disposables so they can be disposed together, and also one at a time through remove or
 * clear. The volatile disposed flag is checked once without a lock and again inside
 * synchronized(this), so calls made after disposal skip the lock. The set is detached under the
 * lock and disposed outside it, so dispose callbacks run without holding this object's monitor.
 * After dispose, every add or addAll disposes its argument at once instead of keeping it.
 */
package com.bramerel.in.photo.collage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import rx.exceptions.Exceptions;

public final class CompositeDisposable implements Disposable {
    /**
     * Created lazily by add or addAll, and set back to null by dispose and clear; null and empty
     * both mean nothing is held.
     */
    public Set<Disposable> disposables;
    public volatile boolean disposed;

    public CompositeDisposable() {
    }

    /**
     * Keeps every element, including ones already disposed, and duplicates collapse into one
     * entry.
     */
    public CompositeDisposable(Disposable... disposableArr) {
        this.disposables = new HashSet<>(Arrays.asList(disposableArr));
    }

    @Override
    public void dispose() {
        if (!this.disposed) {
            Set<Disposable> set;
            synchronized (this) {
                // Second check, because another thread may have disposed between the unlocked
                // check and taking the lock.
                if (this.disposed) {
                    return;
                }
                this.disposed = true;
                set = this.disposables;
                this.disposables = null;
            }
            disposeAll(set);
        }
    }

    @Override
    public boolean isDisposed() {
        return this.disposed;
    }

    public boolean hasDisposables() {
        if (!this.disposed) {
            synchronized (this) {
                if (!(this.disposed || this.disposables == null || this.disposables.isEmpty())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(Disposable disposable) {
        // An argument that is already disposed is ignored, even after this composite is disposed.
        if (!disposable.isDisposed()) {
            if (!this.disposed) {
                synchronized (this) {
                    if (!this.disposed) {
                        if (this.disposables == null) {
                            // Starts small with room for four entries, since most composites hold
                            // only a few.
                            this.disposables = new HashSet<>(4);
                        }
                        this.disposables.add(disposable);
                        return;
                    }
                }
            }
            // Reached only when this composite is already disposed, so the newcomer is disposed
            // instead of being leaked.
            disposable.dispose();
        }
    }

    public void addAll(Disposable... disposableArr) {
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    if (this.disposables == null) {
                        this.disposables = new HashSet<>(disposableArr.length);
                    }
                    for (Disposable disposable : disposableArr) {
                        // Elements that are already disposed are skipped here, but the disposal
                        // path below disposes them all again.
                        if (!disposable.isDisposed()) {
                            this.disposables.add(disposable);
                        }
                    }
                    return;
                }
            }
        }
        for (Disposable disposable2 : disposableArr) {
            disposable2.dispose();
        }
    }

    public void remove(Disposable disposable) {
        if (!this.disposed) {
            boolean remove;
            synchronized (this) {
                if (this.disposed || this.disposables == null) {
                    return;
                }
                remove = this.disposables.remove(disposable);
            }
            // Disposes the argument only if it was actually held, so removing an unknown
            // disposable leaves it running.
            if (remove) {
                disposable.dispose();
            }
        }
    }

    public void clear() {
        if (!this.disposed) {
            Set<Disposable> set;
            synchronized (this) {
                if (this.disposed || this.disposables == null) {
                    return;
                }
                set = this.disposables;
                // Unlike dispose, the disposed flag stays false, so later adds start a fresh set.
                this.disposables = null;
            }
            disposeAll(set);
        }
    }

    public static void disposeAll(Collection<Disposable> collection) {
        if (collection != null) {
            List<Throwable> arrayList = null;
            // One failing element does not stop the rest; each throwable is collected and the loop
            // goes on.
            for (Disposable disposable : collection) {
                try {
                    disposable.dispose();
                } catch (Throwable th) {
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                    }
                    arrayList.add(th);
                }
            }
            // Rethrows what was collected once every element has been tried; with nothing
            // collected, nothing is thrown.
            Exceptions.throwIfAny(arrayList);
        }
    }
}
