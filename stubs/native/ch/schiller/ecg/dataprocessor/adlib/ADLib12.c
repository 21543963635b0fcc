/*
 * Stand-in for the maker's native ADLib12 arrhythmia detection library, which cannot be had. It
 * exports every function that ADLibJnaInterface declares. Beats are found with the detector of
 * qrs_detect.h on the QRS leads; a beat that comes before 80 % of the mean of the last RR intervals
 * is a ventricular extrasystole (VES), all others are normal. Each beat becomes an annotation
 * that ADL_Control hands out in order; its time is counted back from the newest sample. The heart
 * rate is the mean of the last RR intervals (0 after four seconds without a beat, which is
 * annotated as asystole when asystole detection is on) and VEBR the number of VES in the last
 * minute. The ventricular fibrillation and rhythm analyses and the reports are not made.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "qrs_detect.h"

#define MAX_RR 16
#define QUEUE 16
#define MAX_VES 256
#define NORMAL_BEAT 201
#define VES_BEAT 202
#define ASYS_RHYTHM 302
#define UNDEF_BEAT 200

typedef struct {
    int notation, type;
    long time;
} ANNOTATION;

typedef struct {
    int leads, samplingTime_us, resolution_nV, averRR, asysDetection, mode, started;
    int qrsLeads[QRS_MAX_LEADS], qrsLeadCount;
    QRS_DETECTOR detector;
    long rr[MAX_RR];
    int rrCount, rrNext;
    long ves[MAX_VES];
    int vesCount;
    ANNOTATION queue[QUEUE];
    int queueHead, queueCount;
    ANNOTATION current;
    int asystole;
} ADLIB;

static int opened;

int ADL_Open(void) { opened = 1; return 1; }
int ADL_IsOpen(void) { return opened; }
void ADL_Close(void) { opened = 0; }
const char *ADL_GetVersion(void) { return "ADLib12 stand-in 1.0"; }

void *ADL_Construct(void) { return calloc(1, sizeof(ADLIB)); }
void ADL_Destruct(ADLIB *a) { free(a); }

void ADL_Init(ADLIB *a)
{
    if (a != NULL) {
        memset(a, 0, sizeof(ADLIB));
        a->averRR = 4;
        qrs_reset(&a->detector);
    }
}

static void set_leads(int *target, int *count, const int *leads, int n)
{
    *count = 0;
    for (int i = 0; leads != NULL && i < n && i < QRS_MAX_LEADS; i++) {
        target[(*count)++] = leads[i];
    }
}

void ADL_SetLeadNumber(ADLIB *a, int n) { if (a != NULL) a->leads = n; }
void ADL_SetQRSLeads(ADLIB *a, const int *leads, int n) { if (a != NULL) set_leads(a->qrsLeads, &a->qrsLeadCount, leads, n); }
/* The VF, AF and VCG analyses are not made; their lead choices are accepted. */
void ADL_SetVFLeads(ADLIB *a, const int *leads, int n) { (void) a; (void) leads; (void) n; }
void ADL_SetAFLeads(ADLIB *a, const int *leads, int n) { (void) a; (void) leads; (void) n; }
void ADL_SetVCGLeads(ADLIB *a, const int *leads, int n) { (void) a; (void) leads; (void) n; }
void ADL_SetSamplingTime(ADLIB *a, int us) { if (a != NULL) a->samplingTime_us = us; }
void ADL_SetAmplitudeResolution(ADLIB *a, int nV) { if (a != NULL) a->resolution_nV = nV; }
void ADL_SetAverRRIntervals(ADLIB *a, int n) { if (a != NULL && n > 0 && n <= MAX_RR) a->averRR = n; }
void ADL_SetVFIBDetection(ADLIB *a, int on) { (void) a; (void) on; }
void ADL_SetVFIBAlgorithm(ADLIB *a, int algorithm) { (void) a; (void) algorithm; }
void ADL_SetASYSDetection(ADLIB *a, int on) { if (a != NULL) a->asysDetection = on; }
void ADL_SetRHYTDetection(ADLIB *a, int on) { (void) a; (void) on; }
void ADL_SetHRVTachyLimit(ADLIB *a, int limit) { (void) a; (void) limit; }
void ADL_SetSTMeasurementPoint(ADLIB *a, int point) { (void) a; (void) point; }
void ADL_SetProcessingMode(ADLIB *a, int mode) { if (a != NULL) a->mode = mode; }

int8_t ADL_Start(ADLIB *a, int8_t leadCount)
{
    if (a == NULL || leadCount < 1 || leadCount != a->leads || a->samplingTime_us < 1 || a->resolution_nV < 1) {
        return 0;
    }
    if (a->qrsLeadCount == 0) {
        for (int i = 0; i < leadCount; i++) {
            a->qrsLeads[a->qrsLeadCount++] = i;
        }
    }
    a->started = 1;
    return 1;
}

void ADL_Stop(ADLIB *a, int stopMode)
{
    (void) stopMode;
    if (a != NULL) {
        a->started = 0;
    }
}

static double fs(const ADLIB *a) { return 1e6 / a->samplingTime_us; }

static double mean_rr(const ADLIB *a)
{
    double sum = 0.0;
    for (int i = 0; i < a->rrCount; i++) {
        sum += a->rr[i];
    }
    return a->rrCount > 0 ? sum / a->rrCount : 0.0;
}

static void annotate(ADLIB *a, int notation, long time)
{
    if (a->queueCount == QUEUE) {
        a->queueHead = (a->queueHead + 1) % QUEUE;
        a->queueCount--;
    }
    ANNOTATION *n = &a->queue[(a->queueHead + a->queueCount++) % QUEUE];
    n->notation = notation;
    n->type = notation == VES_BEAT ? 1 : (notation == NORMAL_BEAT ? 0 : -1);
    n->time = time;
}

int8_t ADL_SamplingLong(ADLIB *a, const int32_t *samples, int8_t noPacemaker)
{
    (void) noPacemaker;
    if (a == NULL || samples == NULL || !a->started) {
        return 1;
    }
    double x[QRS_MAX_LEADS];
    for (int i = 0; i < a->qrsLeadCount; i++) {
        const int lead = a->qrsLeads[i];
        x[i] = lead >= 0 && lead < a->leads ? samples[lead] * (a->resolution_nV / 1000.0) : 0.0;
    }
    const long previous = a->detector.last;
    if (qrs_step(&a->detector, x, NULL, a->qrsLeadCount, fs(a))) {
        const long now = a->detector.last;
        int notation = NORMAL_BEAT;
        if (previous >= 0) {
            const long rr = now - previous;
            if (a->rrCount >= 2 && rr < 0.8 * mean_rr(a)) {
                notation = VES_BEAT;
                a->ves[a->vesCount++ % MAX_VES] = now;
            } else {
                a->rr[a->rrNext] = rr;
                a->rrNext = (a->rrNext + 1) % a->averRR;
                a->rrCount += a->rrCount < a->averRR;
            }
        }
        a->asystole = 0;
        annotate(a, notation, now);
    } else if (a->detector.last >= 0 && !a->asystole && a->detector.count - a->detector.last > 4 * fs(a)) {
        a->asystole = 1;
        a->rrCount = 0;
        if (a->asysDetection) {
            annotate(a, ASYS_RHYTHM, a->detector.count - 1);
        }
    }
    return 0;
}

int8_t ADL_Control(ADLIB *a)
{
    if (a == NULL || a->queueCount == 0) {
        return 0;
    }
    a->current = a->queue[a->queueHead];
    a->queueHead = (a->queueHead + 1) % QUEUE;
    a->queueCount--;
    return 1;
}

int8_t ADL_GetTriggerStatus(ADLIB *a) { return a != NULL && a->current.notation != 0; }
int ADL_GetNotation(ADLIB *a) { return a == NULL || a->current.notation == 0 ? UNDEF_BEAT : a->current.notation; }
int ADL_GetBeatType(ADLIB *a) { return a == NULL || a->current.notation == 0 ? -1 : a->current.type; }
int ADL_GetNotaTime(ADLIB *a) { return a == NULL ? 0 : (int) (a->detector.count - 1 - a->current.time); }

int ADL_GetHR(ADLIB *a)
{
    const double rr = a == NULL || a->asystole ? 0.0 : mean_rr(a);
    return rr > 0.0 ? (int) lround(60.0 * fs(a) / rr) : 0;
}

int ADL_GetVEBR(ADLIB *a)
{
    if (a == NULL) {
        return 0;
    }
    int count = 0;
    for (int i = 0; i < a->vesCount && i < MAX_VES; i++) {
        count += a->detector.count - a->ves[i] <= 60 * fs(a);
    }
    return count;
}

/* No reports are made. */
int8_t ADL_Process(ADLIB *a) { (void) a; return 0; }
int8_t ADL_GetReportStatus(ADLIB *a) { (void) a; return 0; }
