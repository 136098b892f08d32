package com.selvolio.chainup.ui.fragment
