/*
 * Lazily creates an actor system whose guardian accepts and ignores every message.
 */
package com.evvono.spark

import akka.actor.typed.scaladsl.Behaviors

object Scheduler {

  //Actor definitions

  private def start() =
    Behaviors.setup[Any] { context =>
      Behaviors.receiveMessage[Any] { message =>
        Behaviors.same
      }
    }

  /**
   * The system is created on first access only.
   */
  lazy val applicationGuardian = akka.actor.typed.ActorSystem[Any](start(), "ApplicationGuardian")

}
