package worker

import androidx.hilt.work.HiltWorkerFactory

/** The app's workers are made by Hilt (with what they are handed). */
typealias AppWorkerFactory = HiltWorkerFactory
