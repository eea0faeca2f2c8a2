/*
 * Gives Activities, Fragments, ViewHolders and Views a read-only delegate for a child view; the
 * variants differ only in where they search. Each one goes through required(), which wraps the
 * finder in Lazy and throws IllegalStateException naming the id and property when the lookup
 * returns null.
 */
package com.bratetix.cpm.utils

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Views looked up by id on first read and kept (see Lazy).
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = required(id) { findViewById(it) }

/**
 * view!! throws if the property is first read before onCreateView has returned a view.
 */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = required(id) { view!!.findViewById(it) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = required(id) { itemView.findViewById(it) }

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = required(id) { findViewById(it) }

@JvmName("bindFragmentView")
fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.bindView(id)

@JvmName("bindHolderView")
fun <V : View> bindView(holder: RecyclerView.ViewHolder, id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = holder.bindView(id)

/**
 * The cast to the erased V is unchecked, so a view of another type fails only where the property
 * is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> required(id: Int, finder: T.(Int) -> View?): ReadOnlyProperty<T, V> =
        Lazy<T, V> { desc -> finder(id) as V? ?: throw IllegalStateException("View ID $id for '${desc.name}' not found.") }
