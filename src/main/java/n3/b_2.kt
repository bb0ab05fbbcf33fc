package n3

import o3.a0_2
import o3.k_2
import o3.r_2
import o3.s_2
import o3.u_2
import o3.x_2

/**
 * The private constructor means only the nested companion can create an instance.
 */
abstract class b_2 private constructor(
    private val a: d_2,
    private val b: p3.b_2,
) {

    /**
     * Shared default instance, built from a new d_2 and p3.c_2.a().
     */
    companion object a_2 : b_2(d_2(), p3.c_2.a())

    private val c: k_2 = k_2()

    fun <T> a(deserializer: i3.a_2<T>, string: String): T {
        val input = x_2.a(this, string)
        val decoder = u_2(this, a0_2.OBJ, input, deserializer.descriptor, null)
        val result = decoder.c(deserializer)
        /**
         * Reached only when decoding returned without throwing.
         */
        input.t()
        return result
    }

    fun <T> b(serializer: i3.c_2<T>, value: T): String {
        val output = s_2()
        try {
            r_2.a(this, output, serializer, value)
            return output.toString()
        } finally {
            output.g()
        }

    }

    fun c(): d_2 = a

    open fun d(): p3.b_2 = b

    fun e(): k_2 = c
}
