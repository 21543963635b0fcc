/*
 * Part of the native stand-ins in stubs/native: the ECG_DATA buffer that the FiDoLi and SQDL
 * stand-ins share with their JNA callers (EcgDataStruct on the Java side).
 */
#ifndef ECG_DATA_H
#define ECG_DATA_H

#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int maxNbrOfLeads;
    int maxNbrOfSmpls;
    int nbrOfLeads;
    int nbrOfSmpls;
    int fs_mHz;
    int resolution_nV;
    int *sigIDs;
    int32_t **ecg;
    uint8_t **leadEvts;
    uint8_t *globEvts;
} ECG_DATA;

/* Allocates a zeroed buffer for maxLeads leads of maxSmpls samples each. */
static ECG_DATA *ecg_data_create(int maxLeads, int maxSmpls)
{
    ECG_DATA *d = calloc(1, sizeof(ECG_DATA));
    if (d == NULL) {
        return NULL;
    }
    d->maxNbrOfLeads = maxLeads;
    d->maxNbrOfSmpls = maxSmpls;
    d->nbrOfLeads = maxLeads;
    d->nbrOfSmpls = maxSmpls;
    d->sigIDs = calloc(maxLeads > 0 ? maxLeads : 1, sizeof(int));
    d->ecg = calloc(maxLeads > 0 ? maxLeads : 1, sizeof(int32_t *));
    d->leadEvts = calloc(maxLeads > 0 ? maxLeads : 1, sizeof(uint8_t *));
    d->globEvts = calloc(maxSmpls > 0 ? maxSmpls : 1, 1);
    for (int lead = 0; lead < maxLeads; lead++) {
        d->ecg[lead] = calloc(maxSmpls > 0 ? maxSmpls : 1, sizeof(int32_t));
        d->leadEvts[lead] = calloc(maxSmpls > 0 ? maxSmpls : 1, 1);
    }
    return d;
}

/* Frees the buffer *pp and clears the caller's pointer. */
static void ecg_data_destroy(ECG_DATA **pp)
{
    if (pp == NULL || *pp == NULL) {
        return;
    }
    ECG_DATA *d = *pp;
    for (int lead = 0; lead < d->maxNbrOfLeads; lead++) {
        free(d->ecg[lead]);
        free(d->leadEvts[lead]);
    }
    free(d->ecg);
    free(d->leadEvts);
    free(d->sigIDs);
    free(d->globEvts);
    free(d);
    *pp = NULL;
}

#endif
