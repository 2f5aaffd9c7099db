package app.version

/**
 * Ends onboarding: the app version that was used is recorded, so its pages are not shown again.
 */
interface OnboardingUseCase {
    fun recordLastUsedVersion()
}
