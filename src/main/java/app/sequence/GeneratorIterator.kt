/*
 * Produces values lazily. The first value is a random Int, and each later one is the generator's
 * step function applied to the previous value. hasNext and next share nextValue and nextState, and
 * they compute a value only while the state is negative.
 */
package app.sequence

import generation.Generator
import sequencing.StepFunction
import java.util.NoSuchElementException
import kotlin.random.Random

class GeneratorIterator(@JvmField val generator: Generator) : Iterator<Any> {
  @JvmField
  var nextValue: Any? = null

  // -2: nothing computed yet, -1: value consumed, 0: finished, 1: value ready
  @JvmField
  var nextState: Int = -2

  fun computeNext() {
    val result: Any?
    if (nextState == -2) {
      // First element is a random int in 65536..Int.MAX_VALUE.
      result = Random.nextInt(2147418112) + 65536
    } else {
      val step: StepFunction = generator.nextFunction as StepFunction
      // Needs the previous value to be non-null, so a null step result makes the following
      // computation throw.
      result = step.invoke(nextValue!!)
    }
    nextValue = result
    nextState = 1
  }

  override fun hasNext(): Boolean {
    if (nextState < 0) {
      computeNext()
    }
    return nextState == 1
  }

  override fun next(): Any {
    if (nextState < 0) {
      computeNext()
    }
    if (nextState == 0) {
      throw NoSuchElementException()
    }
    val item: Any = nextValue as Any
    nextState = -1
    return item
  }
}
