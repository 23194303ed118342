package com.brisarex.dortara.instancemanager;

/**
 * Tento manager rozlisuje medzi main aplikaciou a vsetkymi ostatnymi. V jeden
 * moment moze run iba jedna aplikacia znasajúca sa ako main a to prva ktora sa
 * nastartuje. Ostatné znago su iba proces. samozrejme ze main moze byt este
 * spusteny viac krat v roznych procesoch
 * 
 * Logika je automaticka. Facada pozostava z:
 * 
 * - inicializacna metoda configure
 * - register metoda
 */
interface AppInstance {
}
