@file:JvmName("h_2")

package n3

import o3.k_2

/**
 * Extension form of e(); returns the k_2 created once per instance.
 */
fun b_2.a(): k_2 = e()
