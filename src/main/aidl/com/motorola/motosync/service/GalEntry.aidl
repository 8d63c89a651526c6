package com.motorola.motosync.service;

parcelable GalEntry;
